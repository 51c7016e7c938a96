// Stand-in for ExoPlayer's FlacStreamMetadata (minified s4.o_2): the sample at a time (g).

package s4;

public final class o_2 {
    public final int sampleRate;

    public o_2(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public long g(long timeUs) {
        return timeUs * sampleRate / 1000000L;
    }
}
