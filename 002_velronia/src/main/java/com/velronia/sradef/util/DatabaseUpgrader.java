package com.velronia.sradef.util;

public class DatabaseUpgrader {
}
