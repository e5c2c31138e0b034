/*
 * Names three refresh modes: header, footer and normal.
 */
package com.mitera.waterdrop.lib.task;

public enum RefreshType {
    HeaderRefresh,
    FooterRefresh,
    NormalRefresh,
}
