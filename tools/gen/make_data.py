#!/usr/bin/env python3
"""Writes the song database and the song files.

  src/main/res/raw/songs_4.db                         SQLite: hh, artist, 4 song tables, favoritesongs
  src/main/assets/songs/<table>/<ARTIST>/<egname>.mkd format-1 MIDI, every byte inverted (b ^ 0xFF)
  src/main/assets/songs/zhoujielun/jiandanai.mid      format-1 MIDI, plain

Run: python3 tools/gen/make_data.py   (standard library only)
"""
import os
import sqlite3
import struct

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), "..", ".."))
RAW = os.path.join(ROOT, "src", "main", "res", "raw")
ASSETS = os.path.join(ROOT, "src", "main", "assets")
PPQ = 480
LANGS = ["CN", "TW", "EN", "ES", "RU", "PT", "DE", "KO", "JA", "FR", "IT", "AR"]

# The app's own cipher (MyiApplication.xorTransform): each 16-bit char XOR the low 16 bits of a key.
KEYS = {0: 0x99847568, 1: 0x87456243, 2: 0x867231, 3: 0x75746364}


def xor(text, key):
    k = KEYS[key] & 0xFFFF
    return "".join(chr(ord(c) ^ k) for c in text)


# Rhythms: (beat, length in beats, chord?). Each is 16 beats long and has single notes, two
# two-note chords, long notes (half, dotted half or whole) and a single note followed by a
# gap of 1.5 beats before the next note.
R1 = [(0, 1), (1, 1), (2, 1), (3, 1), (4, 1, 1), (5, 1), (6.5, .5), (7, 1), (8, 3), (11, .5),
      (11.5, .5), (12, 1, 1), (13, 1), (14, 2)]
R2 = [(0, .5), (.5, .5), (1, 1), (2, 2), (4, 1, 1), (5, 1), (6, 1), (7.5, .5), (8, 1), (9, 1, 1),
      (10, 3), (13, 1), (14, 2)]
R3 = [(0, 1), (1, .5), (1.5, .5), (2, 1, 1), (3, 1), (4, 3), (7, 1), (8.5, .5), (9, 1, 1), (10, 1),
      (11, 1), (12, 4)]

# Artists: ARTISTID (also the asset folder name and the ARTIST column) and display name.
ARTISTS = ["Melodia", "Nimbus", "Hanabi", "Byeol", "Maples", "Riverside"]

# table, egname, ARTIST, title, rhythm, melody (a tuple = chord), bass (one note per 2 beats),
# tempo changes [(beat, bpm)] (the first tempo is also the bpm column: the game screens give bpm / 20
# lives, and a clear raises the player's level to it), level, degree, lock, hot
SONGS = [
    ("pganqia", "morning_walk", "Melodia", "Morning Walk", R1,
     [60, 62, 64, 65, (67, 64), 65, 64, 62, 64, 65, 67, (69, 65), 67, 72],
     [48, 53, 55, 48, 53, 55, 53, 48], [(0, 120)], 1, 1, "unlock", 0),
    ("pganqia", "little_waltz", "Melodia", "Little Waltz", R2,
     [67, 69, 71, 74, (76, 72), 74, 72, 71, 69, (71, 67), 74, 72, 67],
     [55, 50, 52, 48, 50, 55, 50, 55], [(0, 126)], 2, 2, "unlock", 0),
    ("pganqia", "rain_song", "Nimbus", "Rain Song", R3,
     [69, 72, 71, (72, 69), 76, 74, 72, 71, (72, 69), 71, 68, 69],
     [57, 52, 53, 52, 57, 52, 53, 57], [(0, 132)], 3, 3, "unlock", 1),
    ("japan", "cherry_road", "Hanabi", "Cherry Road", R1,
     [62, 64, 66, 69, (71, 67), 69, 66, 64, 66, 69, 71, (74, 69), 71, 74],
     [50, 55, 57, 50, 55, 57, 50, 50], [(0, 128)], 1, 1, "unlock", 0),
    ("japan", "night_train", "Hanabi", "Night Train", R2,
     [64, 67, 69, 71, (72, 67), 71, 69, 67, 69, (71, 67), 72, 71, 76],
     [52, 57, 55, 52, 57, 55, 52, 52], [(0, 120), (8, 140)], 2, 2, "unlock", 0),
    ("koreapop", "blue_star", "Byeol", "Blue Star", R3,
     [65, 69, 67, (70, 65), 72, 69, 67, 65, (67, 64), 70, 72, 77],
     [53, 58, 53, 48, 53, 58, 48, 53], [(0, 136)], 1, 1, "unlock", 0),
    ("koreapop", "dancing_light", "Byeol", "Dancing Light", R1,
     [64, 66, 67, 71, (72, 67), 71, 69, 67, 71, 74, 72, (71, 67), 69, 64],
     [52, 48, 55, 50, 52, 48, 50, 52], [(0, 140)], 2, 2, "unlock", 0),
    ("englishpop", "summer_day", "Maples", "Summer Day", R2,
     [72, 74, 76, 79, (81, 77), 79, 76, 74, 72, (74, 71), 76, 74, 72],
     [48, 53, 55, 48, 53, 55, 55, 48], [(0, 124)], 1, 1, "unlock", 0),
    ("englishpop", "city_lights", "Riverside", "City Lights", R3,
     [67, 70, 69, (70, 67), 74, 72, 70, 69, (70, 67), 74, 75, 79],
     [55, 51, 50, 55, 51, 50, 50, 55], [(0, 130)], 2, 2, "unlock", 0),
    ("englishpop", "paper_boat", "Maples", "Paper Boat", R1,
     [60, 64, 67, 72, (71, 67), 69, 67, 65, 64, 65, 67, (69, 65), 71, 72],
     [48, 52, 53, 55, 48, 53, 55, 48], [(0, 134)], 3, 3, "locked", 0),
]
# MainActivity's bundled file (plain, not inverted).
JIANDANAI = (R2, [60, 62, 64, 67, (69, 65), 67, 64, 62, 60, (64, 60), 67, 65, 60],
             [48, 53, 55, 48, 53, 55, 53, 48], [(0, 120)])


def vlq(n):
    out = [n & 0x7F]
    n >>= 7
    while n:
        out.append(0x80 | (n & 0x7F))
        n >>= 7
    return bytes(reversed(out))


def track(events, end_tick):
    """events: (tick, order, bytes); note-offs (order 0) sort before note-ons at the same tick."""
    data, now = b"", 0
    for tick, _, ev in sorted(events, key=lambda e: (e[0], e[1])):
        data += vlq(tick - now) + ev
        now = tick
    data += vlq(max(end_tick - now, 0)) + b"\xff\x2f\x00"  # End of Track
    return b"MTrk" + struct.pack(">I", len(data)) + data


def notes(pairs, vel):
    ev = []
    for tick, length, key in pairs:
        ev.append((tick, 1, bytes([0x90, key, vel])))           # note on, channel 1
        ev.append((tick + length, 0, bytes([0x80, key, 64])))   # real note off
    return ev


def midi(rhythm, melody, bass, tempos):
    assert len(rhythm) == len(melody)
    end = 16 * PPQ
    mel = []
    for r, m in zip(rhythm, melody):
        assert isinstance(m, tuple) == (len(r) == 3), (r, m)
        for key in (m if isinstance(m, tuple) else (m,)):
            mel.append((int(r[0] * PPQ), int(r[1] * PPQ), key))
    acc = [(i * 2 * PPQ, 2 * PPQ, key) for i, key in enumerate(bass)]
    conductor = [(0, 0, b"\xff\x58\x04\x04\x02\x18\x08")]       # 4/4
    for beat, bpm in tempos:                                     # Set Tempo, µs per quarter
        conductor.append((int(beat * PPQ), 1, b"\xff\x51\x03" + struct.pack(">I", 60000000 // bpm)[1:]))
    head = b"MThd" + struct.pack(">IHHH", 6, 1, 3, PPQ)          # format 1, 3 tracks
    return head + track(conductor, end) + track(notes(mel, 100), end) + track(notes(acc, 80), end)


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def main():
    song_cols = "egname TEXT, " + ", ".join(l + " TEXT" for l in LANGS) + (
        ", ARTIST TEXT, score INTEGER DEFAULT 0, degree INTEGER DEFAULT 1, favorite INTEGER DEFAULT 0,"
        " lock TEXT, gread INTEGER DEFAULT 0, bpm INTEGER DEFAULT 1, hot INTEGER DEFAULT 0")
    db_path = os.path.join(RAW, "songs_4.db")
    os.makedirs(RAW, exist_ok=True)
    if os.path.exists(db_path):
        os.remove(db_path)
    db = sqlite3.connect(db_path)
    db.execute("CREATE TABLE android_metadata (locale TEXT)")
    db.execute("INSERT INTO android_metadata VALUES ('en_US')")
    db.execute("CREATE TABLE hh (_id INTEGER PRIMARY KEY, gr TEXT, ll TEXT, gg TEXT)")
    # level 1 (key 0), lives 5 (key 1), gold 100 (key 3)
    db.execute("INSERT INTO hh VALUES (0, ?, ?, ?)", (xor("1", 0), xor("5", 1), xor("100", 3)))
    db.execute("CREATE TABLE artist (_id INTEGER PRIMARY KEY, ARTISTID TEXT, "
               + ", ".join(l + " TEXT" for l in LANGS) + ")")
    for i, a in enumerate(ARTISTS, 1):
        db.execute("INSERT INTO artist VALUES (?, ?, " + ", ".join("?" * len(LANGS)) + ")",
                   [i, a] + [a] * len(LANGS))
    for table in ("pganqia", "japan", "koreapop", "englishpop"):
        db.execute("CREATE TABLE %s (_id INTEGER PRIMARY KEY, %s)" % (table, song_cols))
    db.execute("CREATE TABLE favoritesongs (_id INTEGER PRIMARY KEY, %s, tablename TEXT)" % song_cols)
    ids = {}
    for table, eg, artist, title, rhythm, mel, bass, tempos, level, degree, lock, hot in SONGS:
        ids[table] = ids.get(table, 0) + 1
        db.execute("INSERT INTO %s (_id, egname, %s, ARTIST, score, degree, favorite, lock, gread, bpm, hot)"
                   " VALUES (?, ?, %s, ?, 0, ?, 0, ?, 0, ?, ?)" % (table, ", ".join(LANGS), ", ".join("?" * 12)),
                   [ids[table], eg] + [title] * 12 + [artist, degree, xor(lock, 2), tempos[0][1], hot])
        data = midi(rhythm, mel, bass, tempos)
        write(os.path.join(ASSETS, "songs", table, artist, eg + ".mkd"), bytes(b ^ 0xFF for b in data))
    db.commit()
    db.execute("VACUUM")
    db.close()
    write(os.path.join(ASSETS, "songs", "zhoujielun", "jiandanai.mid"), midi(*JIANDANAI))
    print("wrote", db_path, "and", len(SONGS) + 1, "MIDI files")


if __name__ == "__main__":
    main()
