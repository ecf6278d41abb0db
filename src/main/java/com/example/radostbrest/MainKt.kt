@file:JvmName("MainKt")

package com.example.radostbrest

// Переменные для отображения нужной страницы
var questionCategory = 0
var mainPage = 1;
/**
 * This holds Unix time in seconds and is sent as the calendar date parameter.
 */
var currentDateU = (System.currentTimeMillis() / 1000)
var pageName = ""
var menuClick = ""
var questionPage = 1;
var galleryPage = 1;
