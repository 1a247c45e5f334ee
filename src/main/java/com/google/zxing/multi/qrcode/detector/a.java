package com.google.zxing.multi.qrcode.detector;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.google.zxing.qrcode.detector.FinderPatternFinder;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * This class attempts to find finder patterns in a QR Code. Finder patterns are the square
 * markers at three corners of a QR Code.
 * <p>
 * In contrast to {@link FinderPatternFinder}, this class will return an array of all possible
 * QR code locations in the image.</p>
 */
final class a extends FinderPatternFinder {

  /**
   * Zero-length arrays used only as type templates for toArray.
   */
  private static final FinderPattern[] EMPTY_FP_ARRAY = new FinderPattern[0];
  private static final FinderPattern[][] EMPTY_FP_2D_ARRAY = new FinderPattern[0][];
  private static final FinderPatternInfo[] EMPTY_RESULT_ARRAY = new FinderPatternInfo[0];

  /**
   * Orders patterns by estimated module size, largest first: a comes before b when its size is
   * bigger.
   */
  private static final class ModuleSizeComparator implements Serializable, Comparator<FinderPattern> {
    @Override
    public int compare(FinderPattern a, FinderPattern b) {
      double dA = a.getEstimatedModuleSize();
      double dB = b.getEstimatedModuleSize();
      dA = dB - dA;
      if (dA < 0.0)  return -1;
      if (dA > 0.0) return 1;
      return 0;
    }
  }

  a(BitMatrix image, ResultPointCallback resultPointCallback) {
    super(image, resultPointCallback);
  }

  /**
   * @return the 2D array of best {@link FinderPattern}s found in the image
   */
  private FinderPattern[][] selectMultipleBestPatterns() throws NotFoundException {
    List<FinderPattern> possibleCenters = getPossibleCenters();
    int size = possibleCenters.size();
    if (size < 3) {
      // Couldn't find enough finder patterns
      throw NotFoundException.getNotFoundInstance();
    }

    // Exactly three centres are returned as the single candidate, with no geometry checks and
    // still in list order.
    if (size == 3) {
      return new FinderPattern[][] {
        possibleCenters.toArray(EMPTY_FP_ARRAY),
      };
    }

    // Sort by estimated module size to speed up the upcoming checks
    Collections.sort(possibleCenters, new ModuleSizeComparator());

    /*
     * Build a list of tuples of three finder locations that
     *  - feature similar module sizes
     *  - are placed in a distance so the estimated module count is within the allowed range
     *  - have similar distance between upper left/right and left top/bottom finder patterns
     *  - form a triangle with 90° angle (checked by comparing top right/bottom left distance
     *    with pythagoras)
     *
     * Note: each point may be used for more than one QR Code.
     */

    List<FinderPattern[]> results = new ArrayList<>();
    // Each triple is taken once, as i1 < i2 < i3; i1 stops two short of the end so two later
    // points remain.
    for (int i1 = 0; i1 < (size - 2); i1++) {
      FinderPattern p1 = possibleCenters.get(i1);
      if (p1 == null) {
        continue;
      }

      for (int i2 = i1 + 1; i2 < (size - 1); i2++) {
        FinderPattern p2 = possibleCenters.get(i2);
        if (p2 == null) {
          continue;
        }

        // Compare the expected module sizes; if they are really off, skip
        float vModSize12 = (p1.getEstimatedModuleSize() - p2.getEstimatedModuleSize()) /
            Math.min(p1.getEstimatedModuleSize(), p2.getEstimatedModuleSize());
        float vModSize12A = Math.abs(p1.getEstimatedModuleSize() - p2.getEstimatedModuleSize());
        // Both the absolute and the relative gap must be large to stop. Sizes 12 and 11 differ by
        // 1, which is 9% of 11, so the loop stops. Sizes 4 and 3.6 differ by only 0.4, so they
        // pass even though the gap is 11%. The descending sort makes the relative gap
        // non-negative.
        if (vModSize12A > 0.5f && vModSize12 >= 0.05f) {
            // break, since elements are ordered by the module size deviation there cannot be
            // any more interesting elements for the given p1.
          break;
        }

        for (int i3 = i2 + 1; i3 < size; i3++) {
          FinderPattern p3 = possibleCenters.get(i3);
          if (p3 == null) {
            continue;
          }

          // Compare the expected module sizes; if they are really off, skip
          float vModSize23 = (p2.getEstimatedModuleSize() - p3.getEstimatedModuleSize()) /
              Math.min(p2.getEstimatedModuleSize(), p3.getEstimatedModuleSize());
          float vModSize23A = Math.abs(p2.getEstimatedModuleSize() - p3.getEstimatedModuleSize());
          if (vModSize23A > 0.5f && vModSize23 >= 0.05f) {
            // break, since elements are ordered by the module size deviation there cannot be
            // any more interesting elements for the given p2.
              break;
          }

          // A new array per triple, because it is kept in results and orderBestPatterns reorders
          // it in place.
          FinderPattern[] test = new FinderPattern[] { p1, p2, p3 };
          ResultPoint.orderBestPatterns(test);

          // Calculate the distances: a = topleft-bottomleft, b=topleft-topright, c = diagonal
          FinderPatternInfo info = new FinderPatternInfo(test);
          float dA = ResultPoint.distance(info.getTopLeft(), info.getBottomLeft());
          float dC = ResultPoint.distance(info.getTopRight(), info.getBottomLeft());
          float dB = ResultPoint.distance(info.getTopLeft(), info.getTopRight());

          // Check the sizes
          float estimatedModuleCount = (dA + dB) / (p1.getEstimatedModuleSize() * 2.0f);
          if (estimatedModuleCount > 180.0f ||
              estimatedModuleCount < 9.0f) {
            continue;
          }

          // Calculate the difference of the edge lengths in percent
          float vABBC = Math.abs((dA - dB) / Math.min(dA, dB));
          if (vABBC >= 0.1f) {
            continue;
          }

          // Calculate the diagonal length by assuming a 90° angle at topleft
          float dCpy = (float) Math.sqrt((double) dA * dA + (double) dB * dB);
          // Compare to the real distance in %
          float vPyC = Math.abs((dC - dCpy) / Math.min(dC, dCpy));

          if (vPyC >= 0.1f) {
            continue;
          }

          // All tests passed!
          results.add(test);
        } // end iterate p3
      } // end iterate p2
    } // end iterate p1

    if (results.isEmpty()) {
      throw NotFoundException.getNotFoundInstance();
    }

    return results.toArray(EMPTY_FP_2D_ARRAY);
  }

  /**
   * Scans sampled rows for finder-pattern centres, then returns one FinderPatternInfo per
   * plausible triple. Throws NotFoundException when fewer than three centres exist or no triple
   * passes the checks.
   */
  public FinderPatternInfo[] findMulti(Map<DecodeHintType, ?> hints) throws NotFoundException {
    boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
    BitMatrix image = getImage();
    int maxI = image.getHeight();
    int maxJ = image.getWidth();
    // Row skip grows with the image height, but is at least 3
    int iSkip = (3 * maxI) / (4 * 97);
    if (iSkip < 3 || tryHarder) {
      iSkip = 3;
    }

    // Run lengths of five alternating runs, starting with black; currentState 0 to 4 marks the
    // current run, and even states are black.
    int[] stateCount = new int[5];
    // Starting at iSkip - 1 samples rows 2, 5, 8 and so on when the skip is 3.
    for (int i = iSkip - 1; i < maxI; i += iSkip) {
      // Get a row of black/white values
      clearCounts(stateCount);
      int currentState = 0;
      for (int j = 0; j < maxJ; j++) {
        // get takes (x, y), so j is the column and i the row.
        if (image.get(j, i)) {
          // Black pixel
            if ((currentState & 1) == 1) {
                // Counting white pixels
              currentState++;
            }
          stateCount[currentState]++;
        } else {
          // White pixel
            if ((currentState & 1) == 0) {
                // Counting black pixels
              if (currentState == 4) {
                // A winner?
                  if (foundPatternCross(stateCount) && handlePossibleCenter(stateCount, i, j)) { // Yes
                  clearCounts(stateCount);
                  currentState = 0;
                } else {
                    // No, clear out state
                  shiftCounts2(stateCount);
                  // State 3 is a white run, matching the white pixel just read.
                  currentState = 3;
                }
              } else {
                stateCount[++currentState]++;
              }
            } else {
                // Counting white pixels
              stateCount[currentState]++;
            }
        }
      }
      // A pattern whose last black run reaches the right edge is checked here, with maxJ as its
      // end column.
      if (foundPatternCross(stateCount)) {
          // It's at the edge
        handlePossibleCenter(stateCount, i, maxJ);
      }
    }

    FinderPattern[][] patternInfo = selectMultipleBestPatterns();

    List<FinderPatternInfo> result = new ArrayList<>();

    for (FinderPattern[] info : patternInfo)
    {
      // Needed for the three-centre case, which selectMultipleBestPatterns() returns unordered;
      // re-ordering an already ordered triple is harmless.
      ResultPoint.orderBestPatterns(info);
      result.add(new FinderPatternInfo(info));
    }

    if (result.isEmpty()) {
      return EMPTY_RESULT_ARRAY;
    }

    return result.toArray(EMPTY_RESULT_ARRAY);
  }

}
