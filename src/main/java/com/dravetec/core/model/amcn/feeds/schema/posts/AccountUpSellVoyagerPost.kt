/*
 * A Post subclass built from a fake id, which is -1 when none is given.
 */
package com.dravetec.core.model.amcn.feeds.schema.posts

import com.dravetec.core.model.amcn.feeds.schema.Post

class AccountUpSellVoyagerPost : Post {
    constructor() : this(-1L)
    constructor(fakeId: Long) : super(fakeId)
}
