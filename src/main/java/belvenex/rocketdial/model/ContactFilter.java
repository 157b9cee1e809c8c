package belvenex.rocketdial.model;

/**
 * A filter that a filter screen hands to the dial pad's contact search. The dial pad passes none
 * (null), and the search reads no member of it.
 */
public class ContactFilter {
}
