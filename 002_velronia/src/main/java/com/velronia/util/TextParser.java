package com.velronia.util;

public class TextParser {
}
