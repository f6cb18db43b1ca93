package com.velronia.audit;

public enum FileOperation {
}
