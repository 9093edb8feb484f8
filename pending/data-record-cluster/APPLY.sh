#!/bin/bash
# Brings the market-data record cluster into the build (helper "data").
# (data2, 05:59) Everything below compiles together EXCEPT zenralio/shared/util/DirectDebitUtils.java (see README).
# Needs: app/resources/AndroidResources.java compiling (it needs app/android/ServiceLocator.java,
# which needs app/android/RecordViewer.java, which needs control/Record.java: a cycle, so land
# ServiceLocator's set together with this).
#   1. copies the new classes below into src/main/java (QuotesRowAdapter replaces the marker version),
#   2. adds the record API to control/AppConfig.java (appconfig_records.py),
#   3. unexcludes the first-commit files of the cluster,
#   4. copies the record test into src/test/java.
set -e
cd /work/main
P=$(cd "$(dirname "$0")" && pwd)
(cd $P/src && find . -name "*.java") | sed 's#^\./##' | while read f; do mkdir -p src/main/java/$(dirname $f); cp $P/src/$f src/main/java/$f; done
python3 $P/appconfig_records.py
python3 $P/appconfig_records2.py
/work/bin/unexclude control/Record.java control/OrderTicketBase.java control/MktDataChangesSet.java control/RecordManager.java \
  control/SubscriptionRouter.java control/QuerySessionFactory.java control/RecordListener.java control/RecordFieldSource.java \
  control/EventContractData.kt control/ThresholdContractData.kt app/contracts2/SecurityType.java app/contracts2/ContractDetails.java \
  app/contracts2/GroupListener.java app/resources/AndroidResources.java \
  app/resources/AndroidPlatformLang.java app/contracts2/ContractInfo.java app/contracts/select/ContractSelectedParcelable.java \
  app/contracts/select/BriteZaListener.java app/android/ServiceLocator.java app/android/AppServices.java \
  app/android/RecordViewer.java app/android/OptionsNavigator.java app/android/FragmentLauncher.java \
  app/android/SubscriptionManager.java zenralio/shared/util/DirectDebitUtils.java control/PositionEventType.java
mkdir -p src/test/java/control && cp $P/test/control/RecordUpdateTest.java src/test/java/control/
echo "now: /work/bin/build NAME test -Dtest=RecordUpdateTest"
