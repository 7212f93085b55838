package com.nokia.mid.sound;

/*
 * Stand-in for Nokia's phone sound API (com.nokia.mid.sound.Sound), which no
 * package registry serves. It holds only the members the game calls; the game
 * never creates a Sound, so both do nothing.
 */
public class Sound {

    public void stop() {
    }

    public void release() {
    }
}
