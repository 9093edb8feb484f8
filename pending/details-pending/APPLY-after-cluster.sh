#!/bin/bash
# details helper: files that compile once the record cluster (data-pending/APPLY.sh) has landed
# (verified in a private copy, 2026-12-17 06:05). control/PositionEventType.java is P1's; it only
# waited for app/resources/AndroidResources.java, and the two P5 files after it need it.
/work/bin/unexclude app/contracts2/ContractQuery.java \
  app/pricechart/ContractIdList.java app/pricechart/FactorScoreList.java app/pricechart/InstrumentListResponse.java \
  control/PositionEventType.java clarification/ClarificationRequest.java app/contracts/OptionChainLegData.java \
  app/contracts2/ContractInfo.java
