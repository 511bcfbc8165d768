// Stand-in for the native ad template style (ad service, not rebuilt): the default style, with nothing to set.
package com.nativetemplates;

public class NativeTemplateStyle {

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
