package com.velronia.mail.filter;

public class EmailValidator {
}
