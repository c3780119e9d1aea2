package com.yy.yylivesdk4cloud;

/**
 * The device's camera, captured by the engine itself.
 */
public class ThunderDefaultCamera extends ThunderVideoCapture {
}
