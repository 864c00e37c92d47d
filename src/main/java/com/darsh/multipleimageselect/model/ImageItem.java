/*
 * Plain mutable holder whose path and selection flag the grid cells read.
 */
package com.darsh.multipleimageselect.model;

/**
 * One image of the grid: its file path and whether it is selected.
 */
public class ImageItem {
    public String path;
    public boolean selected;
}
