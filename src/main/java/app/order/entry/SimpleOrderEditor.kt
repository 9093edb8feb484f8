/*
 * Gives an order editor row plain enter-key editor behaviour without adding anything of its own.
 */
package app.order.entry

import zenralio.shared.activity.orders.EditorRow as OrderEditorParams
import zenralio.shared.activity.orders.oe2.Oe2EditorType

class SimpleOrderEditor(
    editorType: Oe2EditorType,
    orderParamItem: OrderEntryEditor,
    params: OrderEditorParams?
) : EnterKeyEditor(editorType, orderParamItem, params)
