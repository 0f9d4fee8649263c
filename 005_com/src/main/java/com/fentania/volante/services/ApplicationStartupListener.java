package com.fentania.volante.services;

public class ApplicationStartupListener {
}
