// Stand-in for blaze3d's depth comparisons.
package com.mojang.blaze3d.platform;

public enum CompareOp {
    ALWAYS_PASS,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    EQUAL,
    GREATER_THAN
}
