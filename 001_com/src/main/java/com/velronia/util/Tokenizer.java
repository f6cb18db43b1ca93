package com.velronia.util;

public class Tokenizer {
}
