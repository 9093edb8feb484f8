package model;

/** The data an order ticket's controller shows and edits. */
public interface Model {
}
