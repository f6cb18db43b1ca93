package com.velronia.config;

public class ConfigLoader {
}
