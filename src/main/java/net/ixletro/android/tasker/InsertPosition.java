/*
 * Where ResultEvent puts a new item: first, last, or in case-insensitive label order.
 */
package net.ixletro.android.tasker;

public enum InsertPosition
{
    Top, Bottom, Sort
}
