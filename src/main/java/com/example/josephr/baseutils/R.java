package com.example.josephr.baseutils;

public final class R{
}
