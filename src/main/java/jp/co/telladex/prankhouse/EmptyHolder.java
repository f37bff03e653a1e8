/*
 * Holds nothing: a public final class with only a no-argument constructor.
 */
package jp.co.telladex.prankhouse;

/**
 * プレースホルダ・クラス。
 */
public final class EmptyHolder {
    public EmptyHolder() {}
}
