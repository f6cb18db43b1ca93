package com.velronia.lookup;

public class LicenseWriter {
}
