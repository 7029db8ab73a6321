package lib.util;

/**
 * Teaching data of a move. Only the type of Chessmove.teach_data: the teaching text itself is read
 * from the move's comment.
 */
public class TeachData {
}
