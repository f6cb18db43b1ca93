package com.velronia.common.util;

public class TempFiles {
}
