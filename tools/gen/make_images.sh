#!/bin/sh
# Placeholder art: one plain shape per drawable (solid box, disc or text), made with
# ImageMagick (apt-get install imagemagick). Output: src/main/res/drawable/*.png
# Run from anywhere: sh tools/gen/make_images.sh
set -e
IM=/usr/bin/convert     # the real ImageMagick (a stand-in may sit earlier on PATH)
OUT="$(cd "$(dirname "$0")/../.." && pwd)/src/main/res/drawable"
mkdir -p "$OUT"
FONT=DejaVu-Sans-Bold
FIX="-strip -depth 8 -define png:exclude-chunks=date,time"

# box NAME WxH BG [TEXT [FG]]   solid rectangle, optional centred word
box() {
  n=$1; s=$2; bg=$3; t=$4; fg=${5:-white}
  if [ -z "$t" ]; then
    $IM -size "$s" "xc:$bg" $FIX "PNG32:$OUT/$n.png"
  else
    w=${s%x*}; h=${s#*x}
    $IM -size "$s" "xc:$bg" \( -size "$((w * 85 / 100))x$((h * 80 / 100))" -background none \
      -fill "$fg" -font $FONT -gravity center "label:$t" \) -gravity center -composite \
      $FIX "PNG32:$OUT/$n.png"
  fi
}
# disc NAME SIZE COLOUR        filled circle on transparent
disc() {
  n=$1; d=$2; c=$3; r=$4
  $IM -size "${d}x${d}" xc:none -fill "$c" -draw "circle $((d / 2)),$((d / 2)) $((d / 2)),$((d / 2 - r))" \
    $FIX "PNG32:$OUT/$n.png"
}
# shades NAME_PREFIX NAME_SUFFIX BASE   frames 1..4 of one colour (base, lighter, lighter, darker)
shades() {
  i=1
  for p in "-colorize 0" "-colorize 25" "-colorize 50" "-fill black -colorize 25"; do
    case "$p" in -fill*) f="";; *) f="-fill white";; esac
    $IM -size 120x72 "xc:$3" $f $p $FIX "PNG32:$OUT/$1$i$2.png"
    i=$((i + 1))
  done
}

# --- loading screen and main menu ---
box congratulation 128x72 '#1B1F3B'
box start3 96x96 '#FFEB3B'                 # twinkling star frames (top-left square is cropped)
box start4 96x96 '#FFFFFF'
disc falling_star1 48 '#FFFFFF' 20; disc falling_star2 48 '#FFEB3B' 20; disc falling_star3 48 '#80DEEA' 20
disc falling_star4 48 '#F48FB1' 20; disc falling_star5 48 '#C5E1A5' 20
box main_button_five 128x128 '#00897B' Rate
box main_button_piano 160x160 '#3949AB' Piano
box main_button_popjp 160x160 '#D81B60' J-Pop
box main_button_popkp 160x160 '#8E24AA' K-Pop
box main_button_popep 160x160 '#F4511E' Pop
box main_button_popbg 160x54 '#5D4037' Switch
box findmid 160x160 '#43A047' MIDI
box main_button_favorite 160x160 '#FDD835' Favorites '#3E2723'
box changespeed_normal 150x120 '#1E88E5' Normal
box changespeed_slowly 150x120 '#7CB342' Slow
box changespeed_accelrate 150x120 '#E53935' Faster
box share_frame1 96x96 '#1877F2' Share
box share_frame2 96x96 '#06C755' Share
box share_facebook 120x120 '#1877F2' Facebook
box share_line 120x120 '#06C755' LINE
box share_whatsapp 120x120 '#128C7E' WhatsApp
box share_kakao 120x120 '#FEE500' Kakao '#3C1E1E'
box exit_bkgd 64x64 '#000000C0'
box button_exitout 140x70 '#C62828' Exit
box button_exitback 140x70 '#2E7D32' Back

# --- song list ---
box title_bg 256x48 '#283593'
box play_on 96x96 '#43A047' Playing
box play_off 96x96 '#757575' Stop
box life 64x64 '#E53935' '♥'
box life_null 64x64 '#424242' '♥' '#9E9E9E'
box lifemarginal 64x64 '#FF8A80' '♥' '#B71C1C'
box drop_life 64x64 '#F06292' '♥'
box gold 64x64 '#FFC107' G '#5D4037'
box listnote 64x64 '#7E57C2' '♪'
box list_item_nkgd_locked 200x60 '#4E4E4E'
box list_item_nkgd_unlock 200x60 '#263F6A'
box list_item_nkgd_searched 200x60 '#1B5E20'
box list_item_nkgd_hot 200x60 '#8D2A12'
box congr_dialog 200x120 '#3E2F6B'
box level 64x64 '#6A1B9A'
box button_magnifier 96x96 '#00838F' Search
box image_locked 96x64 '#424242' Locked '#FFCA28'
box button_play 96x96 '#2E7D32' Play
box button_play_off 96x96 '#546E7A' Listen
box button_begin_drop 96x96 '#1565C0' Waterfall
box button_begin_sheet 96x96 '#6D4C41' Sheet
box button_favorite_small_on 64x64 '#FFB300' '★'
box button_favorite_small_off 64x64 '#455A64' '☆' '#B0BEC5'
box degree1_on 64x64 '#43A047' Easy
box degree2_on 64x64 '#FB8C00' Mid
box degree3_on 64x64 '#E53935' Hard
box score_star1 160x40 none '★' '#FFD600'
box score_star2 160x40 none '★★' '#FFD600'
box score_star3 160x40 none '★★★' '#FFD600'
box score_star4 160x40 none '★★★★' '#FFD600'
box score_star5 160x40 none '★★★★★' '#FFD600'

# --- game screens ---
box verticalline 64x8 '#B0BEC5'
box verticalline1 64x8 '#4FC3F7'
box blocktarget 128x32 '#FFFFFF55'
box scorebest_bottom 128x32 '#FFFFFF33'
box block_1_1 120x72 '#212121'; box block_1_2 120x72 '#1A237E'; box block_1_3 120x72 '#004D40'
box block_1_4 120x72 '#311B92'; box block_1_5 120x72 '#3E2723'; box block_1_6 120x72 '#263238'
box block_2_1 120x72 '#424242'; box block_2_2 120x72 '#5C6BC0'; box block_2_3 120x72 '#26A69A'
box block_2_4 120x72 '#AB47BC'
shades block_1_ plum '#8E4585'; shades block_1_ red '#C62828'; shades block_1_ green '#2E7D32'
shades block_1_ blue '#1565C0'; shades block_1_ ching '#00838F'
shades block_2_ yellow '#F9A825'; shades block_2_ green '#558B2F'; shades block_2_ pink '#D81B60'
shades block_2_ blue '#0277BD'; shades block_2_ ching '#00897B'
shades oration1_ '' '#00695C'; shades oration2_ '' '#AD1457'
box star1 96x96 none '★' '#757575'; box star2 96x96 none '★' '#FFFFFF'; box star3 96x96 none '★' '#FF9100'
disc boom1 96 '#FFF59D' 12; disc boom2 96 '#FFEE58' 20; disc boom3 96 '#FFCA28' 28
disc boom4 96 '#FFA726' 36; disc boom5 96 '#FF7043' 42; disc boom6 96 '#E64A1980' 46
box levelup_frame1 200x64 none 'Level up!' '#FFD600'
box levelup_frame2 200x64 none 'Level up!' '#FFFFFF'
box levelup_frame3 200x64 none 'Level up!' '#FF6D00'
box congr_bg 200x150 '#1A237E'
box congr_itembg 200x48 '#3949AB'
box congr_selectsong 160x64 '#1565C0' 'Select song'
box congr_tryagain 160x64 '#2E7D32' 'Try again'
box congratulation_title 256x64 none 'Congratulations!' '#FFD600'
box hightest_score1 200x56 '#FF6F00' 'Best score!'
box gameoverbg 200x150 '#3E1212'
box gameover_text 256x64 none 'Game over' '#FF5252'
box gameover_tryagain 160x64 '#2E7D32' 'Try again'
box gameover_selectsong 160x64 '#1565C0' 'Select song'
box dialog_resume 160x72 '#2E7D32' Resume
box dialog_exit 160x72 '#C62828' Exit
box edging_item 120x72 '#37474F'
box scaloveritem 120x72 '#546E7A'
box bottom_key 120x72 '#ECEFF1'
box bottom_key2 120x72 '#64B5F6'
box ala_note1 64x64 '#FFAB40'
box ala_note2 64x64 '#40C4FF'
box pressed_score_cool 160x64 none Cool '#00E676'
box pressed_score_great 160x64 none Great '#40C4FF'
box pressed_score_bad 160x64 none Bad '#FF5252'
box pressed_meanwhilecool 160x64 none 'Cool x2' '#00E676'
box pressed_meanwhile_great 160x64 none 'Great x2' '#40C4FF'
box pressed_meanwhile_bad 160x64 none 'Bad x2' '#FF5252'
box score_1 96x64 none x1 '#FFFFFF'; box score_2 96x64 none x2 '#FFEB3B'; box score_4 96x64 none x4 '#FF9100'
box long_dropblock 120x72 '#FF7043'
box long_dropblock_clicked 120x72 '#FFCC80'
box pianokey_whit 60x240 '#FFFFFF'
box pianokey_whit_pressed 60x240 '#90CAF9'
box pianokey_black 40x150 '#111111'
box pianokey_black_pressed 40x150 '#1565C0'
box stsynonym_red 64x64 '#E53935'; box stsynonym_purple 64x64 '#8E24AA'; box stsynonym_orange 64x64 '#FB8C00'
box stsynonym_green 64x64 '#43A047'; box stsynonym_ching 64x64 '#00ACC1'; box stsynonym_blue 64x64 '#1E88E5'
box drop_bitmap_bs 64x64 '#2196F3'; box drop_bitmap_rs 64x64 '#F44336'; box drop_bitmap_hs 64x64 '#FFEB3B'
box drop_bitmap_hts 64x64 '#FF9800'; box drop_bitmap_ls 64x64 '#4CAF50'; box drop_bitmap_qls 64x64 '#AED581'
for k in bs:'#2196F3' ls:'#4CAF50' rs:'#F44336' zs:'#8E24AA'; do
  box "piano_key_arrow_head_sl_${k%%:*}" 48x48 none '◀' "${k#*:}"
  box "piano_key_arrow_head_sr_${k%%:*}" 48x48 none '▶' "${k#*:}"
done
# 20 speed marks, green to red, numbered
i=1
for c in 00C853 2EC84E 46C449 5CC044 72BC3F 88B83A 9EB435 B4B030 CAAC2B E0A826 \
         F6A421 F79620 F7881F F77A1E F76C1D F75E1C F7501B F7421A F73419 F72618; do
  box "speed_$(printf %02d $i)" 48x48 "#$c" "$i"
  i=$((i + 1))
done
box waterfall_bg 128x72 '#101018'
box sound 96x96 '#43A047' Sound
box mute 96x96 '#757575' Mute
box hand_one 96x96 '#1E88E5' '1 hand'
box hand_two 96x96 '#8E24AA' '2 hands'

# --- MIDI browser ---
box folder 64x64 '#FFB300' DIR '#3E2723'
box notepair 64x64 '#7E57C2' MID
box file 64x64 '#90A4AE' FILE '#263238'
box btn_up 72x72 '#455A64' Up

# --- score digits: 10 equal cells 0..9 side by side (32x48 each) ---
T=$(mktemp -d)
for d in 0 1 2 3 4 5 6 7 8 9; do
  $IM -size 32x48 -background none -fill white -font $FONT -gravity center "label:$d" "PNG32:$T/$d.png"
done
$IM "$T/0.png" "$T/1.png" "$T/2.png" "$T/3.png" "$T/4.png" "$T/5.png" "$T/6.png" "$T/7.png" "$T/8.png" "$T/9.png" \
  +append $FIX "PNG32:$OUT/number.png"
rm -rf "$T"
echo "images: $(ls "$OUT"/*.png | wc -l) PNG files in $OUT"
