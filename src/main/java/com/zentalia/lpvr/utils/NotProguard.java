package com.zentalia.lpvr.utils;

public interface NotProguard {
}
