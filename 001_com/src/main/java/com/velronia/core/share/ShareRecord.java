package com.velronia.core.share;

public class ShareRecord {
}
