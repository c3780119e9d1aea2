/*
 * Implements ThunderPublishRoom, which declares no methods, with an empty body.
 */
package com.yy.yylivesdk4cloud;

public class ThunderPublishRoomImp implements ThunderPublishRoom {
}
