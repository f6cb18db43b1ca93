package com.velronia.common.util;

public class CommandLine {
}
