package com.yy.yylivesdk4cloud;

/**
 * The SDK's player part, created with ThunderAPI.
 */
public class ThunderPlayer {
}
