package com.velronia.watchdog.api;

public class KennelKeeper {
}
