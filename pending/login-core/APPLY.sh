#!/bin/bash
# Brings the login core into the build (helper "login", part P2).
# Needs: app/android/ServiceLocator.java compiling (its set: AppServices, RecordViewer, OptionsNavigator,
# FragmentLauncher, SubscriptionManager; see pending/data-record-cluster for the Record/AndroidResources cycle).
#   1. copies src/** into src/main/java (LoginSession2, SessionManager, SessionHostContext, LoginActivity),
#   2. unexcludes the first-commit files that wait for it (LoginResponseHandler, ConnectionWrapper) and,
#      when their own dependencies are in (see README), the login form files given as arguments,
#   3. copies test/** into src/test/java (zenralio/app/DemoLogin.java replaces the placeholder).
set -e
cd /work/main
P=$(cd "$(dirname "$0")" && pwd)
(cd $P/src && find . -name "*.java") | sed 's#^\./##' | while read f; do mkdir -p src/main/java/$(dirname $f); cp $P/src/$f src/main/java/$f; done
/work/bin/unexclude login/LoginResponseHandler.java zenralio/shared/app/ConnectionWrapper.java "$@"
(cd $P/test && find . -name "*.java") | sed 's#^\./##' | while read f; do mkdir -p src/test/java/$(dirname $f); cp $P/test/$f src/test/java/$f; done
