#!/bin/sh
# Placeholder sounds and the font.
#   assets/*.mp3|m4a|wav      the 8 effect sounds LoadingThread registers (short plain tones)
#   assets/music2/m21..m107.mp3  one plucked tone per piano key at 440*2^((n-69)/12) Hz, 0.4 s
#   assets/fonts/fzzhjt.ttf   a copy of DejaVu Sans
# Needs: apt-get install -y sox lame ffmpeg fonts-dejavu-core
# Real containers: mp3 = MPEG-2 layer 3 (lame), m4a = AAC-LC in MP4 (ffmpeg), wav = PCM 16 bit;
# all mono, 16 kHz.
set -e
A="$(cd "$(dirname "$0")/../.." && pwd)/src/main/assets"
T=$(mktemp -d)
mkdir -p "$A/music2" "$A/fonts"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$A/fonts/fzzhjt.ttf"

# tone NAME SECONDS SOX-SYNTH-ARGS...   -> $T/NAME.wav
tone() { w=$1; d=$2; shift 2; sox -R -D -n -r 16000 -c 1 -b 16 "$T/$w.wav" synth "$d" "$@" fade q 0.01 "$d" 0.08 gain -n -3; }
mp3() { lame --quiet --noreplaygain -m m -b 32 "$T/$1.wav" "$2"; }
m4a() { ffmpeg -loglevel error -y -i "$T/$1.wav" -c:a aac -b:a 32k -ac 1 -ar 16000 -map_metadata -1 -fflags +bitexact "$2"; }

tone subtractheart 0.3 sine 600-300;           mp3 subtractheart "$A/subtractheart.mp3"
tone miss 0.25 square 150;                     m4a miss "$A/miss.m4a"
tone star 0.2 sine 1320;                       mp3 star "$A/star.mp3"
tone coin 0.3 sine 988/1976;                m4a coin "$A/coin.m4a"
tone hightestscore 0.45 sine 523 sine 659 sine 784; cp "$T/hightestscore.wav" "$A/hightestscore.wav"
tone level_up 0.4 sine 400-1200;               cp "$T/level_up.wav" "$A/level_up.wav"
tone congratulations 0.5 sine 523 sine 659 sine 784 sine 1047; mp3 congratulations "$A/congratulations.mp3"
tone over 0.5 sine 440-220;                    mp3 over "$A/over.mp3"

n=21
while [ $n -le 107 ]; do
  f=$(awk -v n=$n 'BEGIN { printf "%.3f", 440 * 2 ^ ((n - 69) / 12) }')
  tone "m$n" 0.4 pluck "$f"
  mp3 "m$n" "$A/music2/m$n.mp3"
  n=$((n + 1))
done
rm -rf "$T"
echo "sounds: $(ls "$A"/*.mp3 "$A"/*.m4a "$A"/*.wav | wc -l) effects, $(ls "$A"/music2 | wc -l) notes"
