/*
 * Turns one urine-test reading into a display label, a severity level from 0 to 3 and a matching
 * icon. The reading is a test type from 0 to 9 and a raw grade. The three-argument constructor
 * stores its inputs and then calls resolveLabel and resolveIcon, which read those fields, so
 * context must be set before them. Nothing recomputes label, level or icon later, even though
 * grade, testType and label are public.
 */
package kr.ac.lanririo.vision.emr.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import kr.ac.lanririo.vision.emr.urivet.R;

/**
 * 소변검사 중 특정 검사항목에 대한 결과값을 담고 있는 모델이자,
 * 해당검사항목에 대해 View 쪽에서 표시되어야 하는 아이콘, 라벨, 레벨 등도 생성하여 가지고 있다.
 */

public class ResultIndicator {

	/**
	 * Raw step reported for the test. Its valid range differs by test type, from 0–2 for nitrite
	 * up to 0–5 for protein, glucose and specific gravity.
	 */
	public byte grade;
	/**
	 * -1 matches no case, so an object from the empty constructor has no label, level 0 and no
	 * icon.
	 */
	public int testType = -1;
	public String label;

	private int level;
	private Drawable icon;
	private Context context;

	// constructor
	public ResultIndicator() {
	}

	/**
	 *
	 * @param testType  검사항목 (0 ~ 9)
	 * @param grade     단계
	 * @param context   컨텍스트
	 */
	public ResultIndicator(int testType, byte grade, Context context) {
		this.testType = testType;
		this.context = context;
		this.grade = grade;

		// Must follow the assignments above, because both resolvers read testType, grade and
		// context.
		resolveLabel();
		resolveIcon();
	}

	/* 검사항목에 따라 label(String) 생성 */
	private void resolveLabel() {
		// The cases are listed out of numeric order. The mapping is 0 nitrite, 1 urobilinogen, 2
		// specific gravity, 3 bilirubin, 4 ketone body, 5 glucose, 6 protein, 7 pH, 8 leukocyte, 9
		// occult blood. Any other value leaves label null.
		switch (this.testType) {
			case 0:
				this.label = this.context.getString(R.string.nitrite);
				break;
			case 1:
				this.label = this.context.getString(R.string.urobilinogen);
				break;
			case 6:
				this.label = this.context.getString(R.string.protein);
				break;
			case 3:
				this.label = this.context.getString(R.string.bilirubin);
				break;
			case 5:
				this.label = this.context.getString(R.string.glucose);
				break;
			case 4:
				this.label = this.context.getString(R.string.ketone_body);
				break;
			case 9:
				this.label = this.context.getString(R.string.occult_blood);
				break;
			case 7:
				this.label = this.context.getString(R.string.pH);
				break;
			case 8:
				this.label = this.context.getString(R.string.leukocyte);
				break;
			case 2:
				this.label = this.context.getString(R.string.specific_gravity);
				break;
		}
	}

	/* 검사항목에 따라 icon 생성 (level 0 ~ 3 은 result_box_s_01 ~ s_04 에 대응) */
	private void resolveIcon() {
		// Each test buckets grades into levels on its own scale. A grade outside a test's cases
		// leaves level at 0 and icon null, so getIcon can return null.
		switch (this.testType) {
			case 0: // nitrite
				// Nitrite maps grade n straight to level n and never reaches level 3.
				switch (this.grade) {
					case 0:
						this.level = 0;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_01);
						break;
					case 1:
						this.level = 1;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_02);
						break;
					case 2:
						this.level = 2;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_03);
						break;
				}
				break;
			case 1: // urobilinogen
				// Grades 0 and 1 share level 0, and after that each grade rises one level, so
				// grade 4 gives level 3.
				switch (this.grade) {
					case 0:
					case 1:
						this.level = 0;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_01);
						break;
					case 2:
						this.level = 1;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_02);
						break;
					case 3:
						this.level = 2;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_03);
						break;
					case 4:
						this.level = 3;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_04);
						break;
				}
				break;
			case 6: // protein
				// Protein treats grades 0 to 2 as level 0; grade 5 reaches level 3.
				switch (this.grade) {
					case 0:
					case 1:
					case 2:
						this.level = 0;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_01);
						break;
					case 3:
						this.level = 1;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_02);
						break;
					case 4:
						this.level = 2;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_03);
						break;
					case 5:
						this.level = 3;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_04);
						break;
				}
				break;
			case 3: // bilirubin
				// Bilirubin jumps from level 0 to level 2, so level 1 never appears for it.
				switch (this.grade) {
					case 0:
					case 1:
						this.level = 0;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_01);
						break;
					case 2:
						this.level = 2;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_03);
						break;
					case 3:
						this.level = 3;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_04);
						break;
				}
				break;
			case 5: // glucose
				// Glucose groups grades 1 to 3 into level 1; grade 4 is level 2 and grade 5 is
				// level 3.
				switch (this.grade) {
					case 0:
						this.level = 0;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_01);
						break;
					case 1:
					case 2:
					case 3:
						this.level = 1;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_02);
						break;
					case 4:
						this.level = 2;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_03);
						break;
					case 5:
						this.level = 3;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_04);
						break;
				}
				break;
			case 4: // ketone body
				switch (this.grade) {
					case 0:
						this.level = 0;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_01);
						break;
					case 1:
						this.level = 1;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_02);
						break;
					case 2:
						this.level = 2;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_03);
						break;
					case 3:
						this.level = 3;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_04);
						break;
				}
				break;
			case 9: // occult blood
				switch (this.grade) {
					case 0:
						this.level = 0;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_01);
						break;
					case 1:
					case 2:
						this.level = 1;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_02);
						break;
					case 3:
						this.level = 2;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_03);
						break;
					case 4:
						this.level = 3;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_04);
						break;
				}
				break;
			case 7: // pH
				// pH tops out at level 2 for grade 4, and grades 0 to 2 are all level 0.
				switch (this.grade) {
					case 0:
					case 1:
					case 2:
						this.level = 0;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_01);
						break;
					case 3:
						this.level = 1;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_02);
						break;
					case 4:
						this.level = 2;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_03);
						break;
				}
				break;
			case 8: // leukocyte
				// Like bilirubin, leukocyte skips level 1: grade 2 already gives level 2.
				switch (this.grade) {
					case 0:
					case 1:
						this.level = 0;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_01);
						break;
					case 2:
						this.level = 2;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_03);
						break;
					case 3:
						this.level = 3;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_04);
						break;
				}
				break;
			case 2: // specific gravity
				// Specific gravity runs the other way: the lowest grade, 0, gives level 2, and
				// grades 3 to 5 give level 0.
				switch (this.grade) {
					case 0:
						this.level = 2;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_03);
						break;
					case 1:
					case 2:
						this.level = 1;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_02);
						break;
					case 3:
					case 4:
					case 5:
						this.level = 0;
						this.icon = ContextCompat.getDrawable(context, R.drawable.result_box_s_01);
						break;
				}
				break;
		}
	}

	public Drawable getIcon() {return this.icon;}

	public String getLabel() {return this.label;}

	public int getTestType() {return this.testType;}

	/**
	 * Levels 0 to 3 match the icons result_box_s_01 to s_04. The level stays 0 when no case
	 * matched, so the level alone can't tell an unmatched grade from a level-0 one.
	 */
	public int getLevel() {return this.level;}
}
