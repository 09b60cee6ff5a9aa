/*
 * Holds one exam record read from or written to RESULTS: record id, patient id, result text, image
 * path and the REG_DT string. setDate keeps the raw string and at once derives a display form. It
 * parses yyyy-MM-dd HH:mm:ss and reformats the value as a long date with a short time in the
 * device locale, falling back to the raw text when parsing fails.
 */
package kr.ac.lanririo.vision.emr.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExamResult {
	private int recordId;
	private int userId;
	private String date;
	private String formattedDate;
	private String result;
	private String imagePath;

	public String getDate() {
		return date;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public void setDate(String date) {
		this.date = date;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date parsedDate;
		try {
			parsedDate = sdf.parse(this.date);
			formattedDate = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault()).format(parsedDate);
		} catch (ParseException e) {
			// This fallback makes getFormattedDate return the raw text for any non-null string
			// that does not parse.
			formattedDate = this.date;
			e.printStackTrace();
		}
	}

	public String getResult() {
		return result;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getFormattedDate() {
		return this.formattedDate;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public int getUserId() { return this.userId; }

	/**
	 * Returns the same raw string as getDate.
	 */
	public String getDateText() {return this.date; }

	public String getImagePath() { return this.imagePath; }
}
