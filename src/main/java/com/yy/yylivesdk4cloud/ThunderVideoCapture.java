package com.yy.yylivesdk4cloud;

/**
 * A video source that the publisher attaches to the engine.
 */
public class ThunderVideoCapture {
}
