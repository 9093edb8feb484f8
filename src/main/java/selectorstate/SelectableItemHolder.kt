package selectorstate

import zenralio.activity.briteza.SelectableContractItem

/** Holds a selector row's current (immutable) item; a change puts a new copy in. */
class SelectableItemHolder(var item: SelectableContractItem)
