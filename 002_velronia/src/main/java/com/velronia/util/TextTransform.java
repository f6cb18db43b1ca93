package com.velronia.util;

//~--- interfaces -----------------------------------------------------------------------------

public interface TextTransform {

    /**
     * Transforms the text passed.
     *
     * @param   text String to transform
     *
     * @return  Transformed string
     */
    public String transform(String text);
}
