#!/bin/bash
# Brings the rest of the login core into the build (see README): the login activity, its test, DemoLogin.
# Needs zenralio/shared/persistent/PersistentStore.java compiling.
set -e
cd /work/main
P=$(cd "$(dirname "$0")" && pwd)
(cd $P/src && find . -name "*.java") | sed 's#^\./##' | while read f; do mkdir -p src/main/java/$(dirname $f); cp $P/src/$f src/main/java/$f; done
/work/bin/unexclude ixteto/IxteToForm.kt zenralio/shared/activity/login/BaseLoginActLogic.java
(cd $P/test && find . -name "*.java") | sed 's#^\./##' | while read f; do mkdir -p src/test/java/$(dirname $f); cp $P/test/$f src/test/java/$f; done
