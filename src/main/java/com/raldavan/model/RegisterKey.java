package com.raldavan.model;

public class RegisterKey {
}
