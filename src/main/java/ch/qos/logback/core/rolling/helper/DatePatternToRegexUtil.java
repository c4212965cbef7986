package ch.qos.logback.core.rolling.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Converts a date pattern (as used by @link {@link SimpleDateFormat} to a
 * regular expression.
 * 
 *
 */
public class DatePatternToRegexUtil {

    final String datePattern;
    final int length;

    DatePatternToRegexUtil(String datePattern) {
       this.datePattern = datePattern;
       length = datePattern.length();
    }

    /**
     * The date pattern is tokenized into sequences of identical characters.
     * 
     * For example, "mm/dd" will be tokenized the following three sequences:
     * 
     * "mm", "/" and "dd".
     * 
     * 
     * @return a list of parts, each part representing a sequence of identical
     *         characters.
     */
    private List tokenize() {
        List parts = new ArrayList();
        SequenceToRegex4SDF currentSequence = null;
        // Runs of the same character collapse into one sequence, so "yyyy-MM" yields "yyyy", "-"
        // and "MM". An empty pattern gives an empty list and an empty regex.
        for (int i = 0; i < length; i++) {
            char ch = datePattern.charAt(i);
            // The first character, or any change of character, starts a new sequence.
            if (currentSequence != null && currentSequence.c == ch ) {
                currentSequence.inc();
            } else {
                currentSequence = addNewSequence(parts, ch);
            } 
        }
        return parts;
    }

    SequenceToRegex4SDF addNewSequence(List toks, char ch) {
        SequenceToRegex4SDF sequence = new SequenceToRegex4SDF(ch);
        toks.add(sequence);
        return sequence;    
    }
        
    String toRegex() {
        List sequences = tokenize();
        StringBuilder regex = new StringBuilder();
        // Each sequence's regex is appended in pattern order.
        for (Iterator i = sequences.iterator(); i.hasNext();) {
            SequenceToRegex4SDF sequence = (SequenceToRegex4SDF) i.next();
            regex.append(sequence.toRegex());
        }
        return regex.toString();
    }


}
