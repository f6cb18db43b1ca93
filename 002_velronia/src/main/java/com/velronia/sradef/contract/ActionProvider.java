package com.velronia.sradef.contract;

/**
 * Declares two shared string constants naming action types, one for images and one for downloads.
 */
public interface ActionProvider
{

    String imageType = "image";
    String downloadType = "dnload";
}
