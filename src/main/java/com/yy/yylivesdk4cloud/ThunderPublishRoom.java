package com.yy.yylivesdk4cloud;

/**
 * The SDK's publish room part, created with ThunderAPI.
 */
public interface ThunderPublishRoom {
}
