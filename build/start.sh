#!/usr/bin/env bash
# The start command: runs StartApp (src/test/java/kr/ac/lanririo/vision/emr/StartApp.java), which starts
# the server stand-in and the app under Robolectric, then prints the screens it reached.
cd "$(dirname "$0")/.."
rm -f target/surefire-reports/kr.ac.lanririo.vision.emr.StartApp-output.txt
# Robolectric draws real pixels (NATIVE graphics) only where its native runtime has a build: Linux x86_64.
mode=LEGACY; [ "$(uname -sm)" = "Linux x86_64" ] && mode=NATIVE
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$mode
status=$?
cat target/surefire-reports/kr.ac.lanririo.vision.emr.StartApp-output.txt 2>/dev/null
exit $status
