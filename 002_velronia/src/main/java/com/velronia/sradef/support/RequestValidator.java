package com.velronia.sradef.support;

public interface RequestValidator {
}
