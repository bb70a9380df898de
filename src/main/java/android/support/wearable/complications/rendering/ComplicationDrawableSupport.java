/*
 * Public class with no fields, methods or constructors declared.
 */
package android.support.wearable.complications.rendering;

public class ComplicationDrawableSupport {
}
