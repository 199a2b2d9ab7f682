#!/bin/bash
# Build step of the backend stand-in (run from the project root): a self-signed certificate for the
# host names in stubs/hosts with its trust store (target/tls), and the seed catalogue's media,
# generated with ffmpeg's test sources (target/media).
set -e
if [ ! -f target/tls/trust.p12 ] || [ stubs/hosts -nt target/tls/trust.p12 ]; then
  mkdir -p target/tls; rm -f target/tls/*
  san=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
  k="-storetype PKCS12 -storepass changeit"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext SAN=$san -keystore target/tls/server.p12 $k -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore target/tls/server.p12 $k -file target/tls/stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file target/tls/stub.cer -keystore target/tls/trust.p12 $k >/dev/null 2>&1
fi
M=target/media
[ -f $M/done ] && [ -z "$(find stubs/server/build.sh stubs/server/seed -newer $M/done)" ] && exit 0
mkdir -p $M/g1 $M/g2 $M/g3 target/zip
ff() { ffmpeg -v error -y "$@" </dev/null; }
src() { ff -f lavfi -i "$1" "${@:2}"; }
# Themes 1-4: mp4 with audio, 5-8: mp4 without, 9-12: gif; each with its icon.
i=0
for s in testsrc2 smptebars mandelbrot gradients=seed=3:type=radial rgbtestsrc testsrc pal75bars colorchart smptehdbars \
    sierpinski gradients=seed=9:type=spiral mandelbrot=start_scale=0.3:start_x=-0.75:start_y=0.1; do
  i=$((i + 1))
  src $s -frames:v 1 -vf scale=180:320 $M/t$i.png
  if [ $i -le 4 ]; then src $s -f lavfi -i sine=frequency=$((i * 220)) -t 2 -vf scale=180:320,fps=15 -c:v libx264 -pix_fmt yuv420p -c:a aac -b:a 32k -shortest $M/t$i.mp4
  elif [ $i -le 8 ]; then src $s -t 2 -vf scale=180:320,fps=15 -c:v libx264 -pix_fmt yuv420p -an $M/t$i.mp4
  else src $s -t 1 -vf scale=120:214,fps=8 $M/t$i.gif; fi
done
src testsrc2 -t 2 -vf scale=180:320,fps=15 -c:v libx264 -pix_fmt yuv420p -an $M/c1.mp4
src "color=c=orange:s=64x64" -frames:v 1 $M/avatar1.png
src "color=c=teal:s=64x64" -frames:v 1 $M/avatar2.png
# Gravity sets: a background and four transparent layers each.
for g in 1 2 3; do
  src "gradients=seed=$g:s=360x640" -frames:v 1 $M/g$g/back.jpg
  n=0
  for l in one two three four; do
    n=$((n + 1))
    src "color=c=0x$((g * 3))$((n * 2))$((9 - n))0C0:s=$((60 + n * 40))x$((40 + n * 20)),format=rgba,pad=360:640:$((n * 30)):$((560 - n * 120)):color=black@0" -frames:v 1 $M/g$g/$l.png
  done
done
# Effects: icon, preview gif, overlay webm, and a zip with the Lottie animation.
for e in 1 2; do
  src "sierpinski=seed=$e" -frames:v 1 -vf scale=120:120 $M/e$e.png
  src "sierpinski=seed=$e" -t 1 -vf scale=90:90,fps=8 $M/e$e.gif
  src "testsrc2=s=180x320:r=15" -t 3 -c:v libvpx-vp9 -b:v 100k -deadline realtime -cpu-used 8 $M/e$e.webm
  rm -rf target/zip/e; mkdir -p target/zip/e; cp stubs/server/seed/effect.json target/zip/e/data.json
  (cd target/zip/e && jar cfM ../../media/e$e.zip .)
done
# Templates: cover, preview gif and mp4, audio, and a zip of templates/ (Lottie with two photo
# slots, its images and 1.mp3) and effects/ (the overlay animation); the first one has an effect video.
for m in 1 2; do
  src "smptebars=s=180x320" -frames:v 1 $M/m$m.png
  src "smptebars=s=120x214:r=8" -t 1 $M/m$m.gif
  src "rgbtestsrc=s=180x320:r=15" -t 4 -c:v libx264 -pix_fmt yuv420p $M/m$m.mp4
  src sine=frequency=$((m * 330)):duration=4 -c:a libmp3lame -b:a 32k $M/m$m.mp3
  rm -rf target/zip/m; mkdir -p target/zip/m/templates/images target/zip/m/effects
  cp stubs/server/seed/template.json target/zip/m/templates/data.json
  cp stubs/server/seed/effect.json target/zip/m/effects/data.json
  cp $M/m$m.mp3 target/zip/m/templates/1.mp3
  for p in 0 1; do src "testsrc=s=360x640" -frames:v 1 target/zip/m/templates/images/img_$p.png; done
  (cd target/zip/m && jar cfM ../../media/m$m.zip .)
done
src "testsrc2=s=180x320:r=15" -t 4 -c:v libvpx-vp9 -b:v 100k -deadline realtime -cpu-used 8 $M/m1.webm
touch $M/done
