/*
 * Abstract marker base for body-less request types such as OwnedItemRequest; it adds nothing to
 * Request.
 */
package kr.co.sysavan.pinkfongid.membership.data.request.restapi;

import kr.co.sysavan.pinkfongid.membership.data.request.Request;

public abstract class GetRequest implements Request {
}
