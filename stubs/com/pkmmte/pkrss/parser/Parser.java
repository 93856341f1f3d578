// Replacement for PkRSS's Parser base class (PkRSS not served): turns a feed's text into articles.
package com.pkmmte.pkrss.parser;

import com.pkmmte.pkrss.Article;

import java.util.List;

public abstract class Parser {

  /** Never returns null: a feed that can't be read gives the articles read before the fault. */
  public abstract List<Article> parse(String rssStream);
}
