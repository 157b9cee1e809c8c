/*
 * Keeps a reference to its DialPad for package code and does nothing else.
 */
package belvenex.rocketdial.pro;

/**
 * Holds the DialPad that creates it.
 */
public class DialPadHelper {

    final DialPad dialPad;

    public DialPadHelper(DialPad dialPad) {
        this.dialPad = dialPad;
    }
}
