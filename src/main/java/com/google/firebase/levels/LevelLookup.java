/*
 * Maps a tag to one of four ordered levels, each carrying an int value from 0 to 3.
 */
package com.google.firebase.levels;

public interface LevelLookup {

  enum Level {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int value;

    Level(int value) {
      this.value = value;
    }

    public int value() {
      return value;
    }
  }

  Level level(String tag);
}
