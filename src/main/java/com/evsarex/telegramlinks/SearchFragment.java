/*
 * Lets a hosting screen pass a typed keyword to its list fragment.
 */
package com.evsarex.telegramlinks;

public interface SearchFragment {
    void searchFor(String keyword);
}
