package kr.co.sysavan.pinkfongid.membership.data.param

import kr.co.sysavan.pinkfongid.membership.data.Result

/** A sync of the owned items: where its result (the owned sku groups) goes. */
class SyncParams(builder: Builder) {
    val callback: (Result<*>) -> Unit = builder.callback

    class Builder {
        var callback: (Result<*>) -> Unit = {}
    }
}
