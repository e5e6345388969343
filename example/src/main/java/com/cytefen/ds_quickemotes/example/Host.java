package com.cytefen.ds_quickemotes.example; public class Host { public static void main(String[] a) {} }
