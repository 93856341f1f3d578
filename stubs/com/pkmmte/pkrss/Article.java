// Replacement for PkRSS's Article (PkRSS not served): one feed item, Parcelable for fragment arguments.
package com.pkmmte.pkrss;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Article implements Parcelable {

  public static final Creator<Article> CREATOR = new Creator<Article>() {
    @Override public Article createFromParcel(Parcel in) {
      return new Article(in);
    }

    @Override public Article[] newArray(int size) {
      return new Article[size];
    }
  };

  private int id;
  private String title;
  private String description = "";
  private String author;
  private long date;
  // never null: the screens test getImage().toString() and getSource().toString() for blanks
  private Uri image = Uri.EMPTY;
  private Uri source = Uri.EMPTY;
  private final Bundle extras = new Bundle();

  public Article() {
  }

  private Article(Parcel in) {
    id = in.readInt();
    title = in.readString();
    description = in.readString();
    author = in.readString();
    date = in.readLong();
    image = in.readParcelable(Uri.class.getClassLoader());
    source = in.readParcelable(Uri.class.getClassLoader());
    extras.putAll(in.readBundle(getClass().getClassLoader()));
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(title);
    dest.writeString(description);
    dest.writeString(author);
    dest.writeLong(date);
    dest.writeParcelable(image, flags);
    dest.writeParcelable(source, flags);
    dest.writeBundle(extras);
  }

  @Override public int describeContents() {
    return 0;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description == null ? "" : description;
  }

  public String getAuthor() {
    return author;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  /** Publication time in milliseconds since the epoch, 0 when unknown. */
  public long getDate() {
    return date;
  }

  public void setDate(long date) {
    this.date = date;
  }

  public Uri getImage() {
    return image;
  }

  public void setImage(Uri image) {
    this.image = image == null ? Uri.EMPTY : image;
  }

  public Uri getSource() {
    return source;
  }

  public void setSource(Uri source) {
    this.source = source == null ? Uri.EMPTY : source;
  }

  public String getExtraString(String key) {
    return extras.getString(key);
  }

  public void putExtra(String key, String value) {
    extras.putString(key, value);
  }
}
