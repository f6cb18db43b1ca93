package com.velronia.commons.app;

public class ArbitraryFile {
}
